package com.selmerel.telas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.AplicationID;
import com.selmerel.extras.Mask;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.extras.Validar;
import com.selmerel.modal.User;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class TelaAcesso extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    //Retorno da janela
    final static private int REQUEST_EXIT = 1;
    //Impede múltiplos cliques
    private long lastClickTime = 0;
    //PROGRESS DIALOG
    private static ProgressDialog dialog;

    //-----------------------------------
    //GLOBAIS
    //-----------------------------------
    private boolean flag_titular = false;

    //Conversor JSON
    private Gson gson = new Gson();

    //Banco de dados
    private DatabaseReference mDatabase;

    //Proprios da tela
    private Switch mSwitch;
    private Button mButton;
    private TextInputLayout aux_dependente;

    private EditText numero;
    private EditText nome;
    private EditText dependente;
    private EditText cpf;
    private EditText phone;
    private TextView title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_acesso);

        title = findViewById(R.id.title);

        //Instanciando Switch
        mSwitch = findViewById(R.id.switch1);
        mSwitch.setOnCheckedChangeListener(this);

        //Instancia campo dependente
        aux_dependente = findViewById(R.id.campo3);

        //Instancia os campos da tela
        numero = findViewById(R.id.numero);
        nome = findViewById(R.id.nome);
        dependente = findViewById(R.id.dependente);
        cpf = findViewById(R.id.cpf);
        phone = findViewById(R.id.phone);

        mButton = findViewById(R.id.next);

        //Cria a mascara para o campo
        cpf.addTextChangedListener(Mask.insert(Mask.CPF_MASK,cpf));
        phone.addTextChangedListener(Mask.insert(Mask.CODE_PHONE_MASK,phone));

        title.setText(AplicationID.getCity(TelaAcesso.this).getMessage());
    }


    //Método que captura o status do Switch
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            //Se principal retira o valor dependente
            flag_titular = true;
            aux_dependente.setVisibility(View.GONE);
            dependente.setError(null);
        } else {
            //Dependente deve aparecer
            flag_titular = false;
            aux_dependente.setVisibility(View.VISIBLE);
        }
    }  //Fim do switch


    //Ao clicar em = ENTRAR =
    public void onClickButton(View v){
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }

        //Grava tempo clicado
        lastClickTime = SystemClock.elapsedRealtime();

        //Verifica Informações
        Check();
    }


    //================================================================
    //= METODO RESPONSÁVEL POR VERIFICAR SE TODOS OS CAMPOS ESTÃO    =
    //= PREENCHIDOS E SE EXISTE PROBLEMA DURANTE A CONEEXÃO          =
    //================================================================
    private void Check() {
        //Oculta o keyboard
        Util.hideSoftKeyboard(TelaAcesso.this);

        //Pega apenas os números do CPF
        final String cpf_aux = cpf.getText().toString().replaceAll("[^\\d]", "");

        //Pega a data do último envio de SMS
        long dataMemoria = Preferencias.getPrefLong(getApplicationContext(), "Preferencias.PREF_KEY_CODE_SMS");

        //Pega a data atual do Aparelho
        Date data_atual = Calendar.getInstance().getTime();
        long data = data_atual.getTime();

        //Verifica conexão
        if(Util.verifyConnection(getApplicationContext()) == false)
        {
            Snackbar.make(TelaAcesso.this.findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
        }
        //Verifica se titular foi preenchido
        else if(numero.length() < 1)
        {
            numero.setError(getResources().getString(R.string.campo_invalido));
        }

        else if(nome.length() < 1)
        {
            nome.setError(getResources().getString(R.string.campo_invalido));
        }
        //Verifica o dependente quando não for titular
        else if(dependente.length() < 1 && (flag_titular != true))
        {
            dependente.setError(getResources().getString(R.string.campo_invalido));
        }
        //Verifica se CPF foi preenchido
        else if(cpf_aux.length() < 1){
            cpf.setError(getResources().getString(R.string.campo_invalido));
        }
        //VERIFICA CPF
        else if(Validar.CPF(cpf_aux)==false  && cpf_aux.length() >0){
            cpf.setError(getResources().getString(R.string.cpf_invalido));
        }

        else if(phone.length() < 19){
            phone.setError(getResources().getString(R.string.campo_invalido));
        }

        //Verifica se pode efetuar o envio de SMS
        else if(Util.getDateDiff(dataMemoria,data) < 60000L)
        {
            long result = Util.getDateDiff(dataMemoria,data)/ 1000;
            long time = 60 - result;
            String mensagem = getResources().getString(R.string.time7,time+"");
            Snackbar.make(TelaAcesso.this.findViewById(android.R.id.content), mensagem, Snackbar.LENGTH_LONG).show();
        }

        //SE TUDO OK... enviar sms
        else {
            SendCode();
        }
    }

    //================================================================
    //= ENVIA SMS                                                    =
    //=                                                              =
    //================================================================
    private void SendCode() {
        //Abre a tela de aguarde...
        dialog = ProgressDialog.show(TelaAcesso.this, "", getResources().getString(R.string.process), true);

        //Pega os dados da memória do usuário
        final String profile = Preferencias.getPrefString(TelaAcesso.this, "Preferencias.PREF_KEY_PERFIL");

        final User user = gson.fromJson(profile,User.class);

        //Gerar código se numero de forma aleatória entre (100000 e 999999)
        Random r = new SecureRandom();
        final int code = r.nextInt(900000) + 100000;

        //Armazena o código
        Map<String, Object> values = new HashMap<>();
        values.put("code",code);
        values.put("phone",phone.getText().toString().replaceAll("[^\\d]", ""));

        //Caminho do código do usuário no banco
        Map<String,Object> childUpdates = new HashMap<>();
        childUpdates.put("/users_sms/" + user.getId(), values);
        mDatabase = FirebaseDatabase.getInstance().getReference();

        //Grava o código no banco
        mDatabase.updateChildren(childUpdates,new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                //Deve fechar o PROCESS
                dialog.dismiss();

                if(databaseError != null){
                    //Se ocorrer erro avisa o usuário
                    Snackbar.make(TelaAcesso.this.findViewById(android.R.id.content),R.string.descricao118,Snackbar.LENGTH_SHORT).show();
                }
                else{    // SALVA A DATA PARA NÃO PERMITIR ENVIO DE OUTRO SMS
                    Date data_atual = Calendar.getInstance().getTime();
                    Preferencias.savePref(getApplicationContext(),"Preferencias.PREF_KEY_CODE_SMS",data_atual.getTime());
                    //--------------------------------------------------------------------------------------------------------
                    //Inicia a ABA DE VALIDAR; Para receber o código que foi enviado...

                    Intent it = new Intent(TelaAcesso.this,TelaValidar.class);
                    it.putExtra("titular",flag_titular);
                    it.putExtra("titulo",numero.getText().toString());
                    it.putExtra("nome_titular",nome.getText().toString());
                    it.putExtra("nome_dependente", dependente.getText().toString());
                    it.putExtra("cpf", cpf.getText().toString().replaceAll("[^\\d]", ""));
                    it.putExtra("phone",phone.getText().toString().replaceAll("[^\\d]", ""));

                    // Mostra a Activity
                    startActivityForResult(it,REQUEST_EXIT);

                }
            }
        });


    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
            // Finaliza esta Activity
            finish();
        }
    }
}
